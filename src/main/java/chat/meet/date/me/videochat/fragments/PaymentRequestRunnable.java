/*
 * When run, asks the held call fragment to request payment, passing that fragment's current root
 * view.
 */
package chat.meet.date.me.videochat.fragments;

class PaymentRequestRunnable implements Runnable {
    final VideoChatCallFragment fragment;

    PaymentRequestRunnable(VideoChatCallFragment fragment) {
        this.fragment= fragment;
    }

    @Override
    public void run() {
        fragment.requestPayment(fragment.getView());
    }

}
