package app.messaging;

/**
 * Callback that receives each Message2 together with an accompanying Reply.
 */
public interface MessageListener {
  void onMessage(Message2 message, Reply reply);
}
