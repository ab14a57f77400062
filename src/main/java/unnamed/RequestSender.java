/*
 * Sends a Request over HTTP and wraps the outcome in an instance of the request's response class.
 * If the HTTP call throws or returns null, the result is a connection-error response. If the
 * response class cannot be instantiated from a received body, the result is a network-error
 * response. Exceptions from the HTTP call are caught and logged here rather than rethrown.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class RequestSender  implements  Sender {

    @Override
    public Response send(Request request, Context context) {
        Response response;

        Params params;
        Log.d(RequestSender.class.getName(),request.getUrl());

        params = request.getParams();
        int i = 0;
        String parasmString = "";
        String data = null;
        try {
            // Builds a key=value& string only for the debug log; HttpHelper receives the Params
            // object itself.
            while(i<params.size()){
                parasmString+=params.getKey(i)+"="+params.getValue(i)+"&";
                i++;
            }
            Log.d("BaseClient", "push-------parasm:" + parasmString);
            Log.d("BaseClient", "push-------url:"+request.getUrl());
            data = HttpHelper.execute(context, request.getUrl(), request.getMethod(), params);
        } catch (Exception e) {
            Log.d("BaseClient", "push-------push request Exception");
        }

        if (data != null) {
            try {
                Class<?> cls = request.getResponseType();
                // newInstance needs a public no-argument constructor on the response class.
                response = (Response) cls.newInstance();
                response.setBody(data);
            }catch (Exception e){

                response = ResponseFactory.createNetworkError(request.getResponseType());
            }
        }else
        {
            response = ResponseFactory.createConnectionError(request.getResponseType());
        }
        return response;
    }
}
