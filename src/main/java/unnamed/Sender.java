/*
 * Sends a Request and returns the Response built from its reply.
 */
package unnamed;

import android.content.Context;

public interface Sender
{
  public abstract Response send(Request map, Context ctx) throws PushException;
}
