/*
 * Returns a copy of the params with each value passed through trimOrEmpty; null input gives an
 * empty Params.
 */
package unnamed;

public class ParamsSanitizer { 
    
    public Params sanitize(Params params){
        Params result = new Params();
        if (params != null) {
            for(int i = 0; i < params.size(); i++) {
                result.add(params.getKey(i), StringUtils2.trimOrEmpty(params.getValue(i)));
            }
        }
        return result;
    }
}
