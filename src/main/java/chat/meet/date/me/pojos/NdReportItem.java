package chat.meet.date.me.pojos;

/**
 * A report reason. Filled by NdReportItemBuilder from the keys id, text, image, reportToServer.
 */
public class NdReportItem {

    private String id;
    private String text;
    private String image;
    private boolean reportToServer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isReportToServer() {
        return reportToServer;
    }

    public void setReportToServer(boolean reportToServer) {
        this.reportToServer = reportToServer;
    }
}
