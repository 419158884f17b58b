/*
 * Binds the test console's message view, edit field and button from a root view, and calls the
 * activity's onSend on every text change. The constructor adds a TextWatcher, and unbind removes
 * that same watcher. Every lookup is required, so a missing id fails at bind time. unbind may run
 * only once.
 */
package chat.meet.date.me.chat.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class ChatMessageViewTestConsole_ViewBinding implements Unbinder {
  private ChatMessageViewTestConsole target;

  private View consoleEtView;

  private TextWatcher consoleEtTextWatcher;

  public ChatMessageViewTestConsole_ViewBinding(ChatMessageViewTestConsole target) {
    // The window's decor view is searched, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ChatMessageViewTestConsole_ViewBinding(final ChatMessageViewTestConsole target,
      View source) {
    this.target = target;

    View view;
    target.mConsoleCmv = Utils.findRequiredViewAsType(source, R.id.console_cmv, "field 'mConsoleCmv'", ChatMessageView.class);
    view = Utils.findRequiredView(source, R.id.console_et, "field 'mConsoleEt' and method 'onSend'");
    target.mConsoleEt = Utils.castView(view, R.id.console_et, "field 'mConsoleEt'", EditText.class);
    consoleEtView = view;
    // The watcher is stored in a field because removeTextChangedListener needs the exact instance
    // that was added.
    consoleEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, including deletions, and forwards nothing from the arguments.
        target.onSend();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(consoleEtTextWatcher);
    // The button is only assigned to its field, and no listener is attached to it.
    target.mConsoleBtn = Utils.findRequiredViewAsType(source, R.id.console_btn, "field 'mConsoleBtn'", Button.class);
  }

  @Override
  public void unbind() {
    ChatMessageViewTestConsole target = this.target;
    // target is cleared just below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConsoleCmv = null;
    target.mConsoleEt = null;
    target.mConsoleBtn = null;

    ((TextView) consoleEtView).removeTextChangedListener(consoleEtTextWatcher);
    // Both references are dropped after removal so neither the watcher nor the view outlives the
    // binding.
    consoleEtTextWatcher = null;
    consoleEtView = null;
  }
}
