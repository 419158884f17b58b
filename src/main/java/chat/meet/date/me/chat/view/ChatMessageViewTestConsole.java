/*
 * Test screen that feeds text typed into an EditText into a single ChatMessageView, so its
 * measuring and drawing can be watched live. The message is the owner's, with a fixed date and
 * status 2, so the read icon is shown.
 */
package chat.meet.date.me.chat.view;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.pojos.ChatMessage;

public class ChatMessageViewTestConsole extends DateMeActivity {

  @BindView(R.id.console_btn)
  Button mConsoleBtn;
  @BindView(R.id.console_cmv)
  ChatMessageView mConsoleCmv;
  @BindView(R.id.console_et)
  EditText mConsoleEt;

  ChatMessage mChatMessage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.console_chat_message_view);
    ButterKnife.bind(this);
    // One ChatMessage is created here and reused for every edit.
    mChatMessage = new ChatMessage();
    mChatMessage.setOwnerMessage(true);
    mChatMessage.setMessageDate("23 saat");
    mChatMessage.setTextMessage("");
    mChatMessage.setStatus(2);
    mConsoleCmv.setChatMessage(mChatMessage);
  }

  /**
   * Every text change writes the new text into the same message and hands it back, which forces a
   * re-layout.
   */
  @OnTextChanged(R.id.console_et)
  public void onSend() {
    mChatMessage.setTextMessage(mConsoleEt.getText().toString());
    mConsoleCmv.setChatMessage(mChatMessage);
  }
}
