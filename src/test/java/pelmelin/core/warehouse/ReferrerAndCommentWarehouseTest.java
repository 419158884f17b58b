/*
 * Checks two pieces of application wiring. A Play referrer intent given to ReferrerUtils must land
 * in the ref_shared_pref preferences under referrerString, where registration reads it. A comment
 * warehouse from the photo stream factory must leave that factory once its last registered
 * reference is removed, so the next getInstance builds a new one, while the ordinary comment
 * factory keeps handing out its cached instance for the same arguments.
 */
package pelmelin.core.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.testing.ApiTestHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.util.ReferrerUtils;
import pelmelin.core.warehouse.factory.CommentWarehouseFactory;

/** The referrer store that registration reads, and photo stream comment warehouses released by their own factory. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerAndCommentWarehouseTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private final DateMeApplication app = DateMeApplication.getInstance();

    @Test
    public void registrationReadsTheReferrerThatReferrerUtilsStores() {
        // The intent carries only the referrer extra that the helper reads.
        ReferrerUtils.sendReferrerFromGooglePlayToServer(new Intent().putExtra("referrer", "utm_campaign=spring"));
        // AuthenticationActivity.handleRegister reads this store for "referrer"
        assertEquals("utm_campaign=spring", app.getSharedPreferences("ref_shared_pref", Context.MODE_PRIVATE)
                .getString("referrerString", "fromapp_no_ref"));
    }

    @Test
    public void photoStreamCommentsLeaveTheirOwnFactory() {
        CommentWarehouseFactory<?> stream = app.getPhotoStreamCommentWarehouseFactory(), photos = app.getCommentWarehouseFactory();
        // Both factories get identical arguments, so the difference in the assertions comes only
        // from the reference calls.
        CommentsWarehouse<?> streamComments = stream.getInstance("h", "7", "1"), photoComments = photos.getInstance("h", "7", "1");
        Object reference = new Object();
        streamComments.registerReference(reference);
        // Registering then unregistering one reference leaves the stream warehouse with none,
        // which releases it from its factory.
        streamComments.unregisterReference(reference);
        assertNotSame(streamComments, stream.getInstance("h", "7", "1"));
        // The photo comment warehouse had no reference change, so its factory still returns the
        // same object.
        assertSame(photoComments, photos.getInstance("h", "7", "1"));
    }
}
