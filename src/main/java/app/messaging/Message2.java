/*
 * Abstract message exposing a payload, a priority and an Integer request code; of wraps a payload
 * in a SettingsInfo, passing null first.
 */
package app.messaging;

public abstract class Message2 {

  public abstract Object getPayload();

  /**
   * 优先级
   */
  public abstract Priority getPriority();

  public abstract Integer getRequestCode();

  /**
   * 默认优先级：最高
   */
  public static Message2 of(Object payload) {
    return new SettingsInfo(null, payload, Priority.HIGHEST);
  }
}
