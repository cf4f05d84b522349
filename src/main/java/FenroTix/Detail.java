/*
 * Holds an ordered list of Parameter objects plus a height. Parameters are appended with addParam,
 * read back by position with getParam, counted with getSize and removed all at once with unInit.
 */
package FenroTix;

import java.util.Vector;

public class Detail {

    public Vector vtParams = null;
    public int intHeight = 0;

    public Detail() {
        vtParams = new Vector();
    }

    /**
     * Constructor
     *
     * @param intHeight int
     */
    public Detail(int intHeight) {
        this.intHeight = intHeight;
        vtParams = new Vector();
    }

    /**
     * Null arguments are skipped, so getSize counts only real parameters.
     */
    public void addParam(Parameter objParam) {
        if (objParam != null) {
            vtParams.add(objParam);
        }
    }

    public int getSize() {
        return vtParams.size();
    }

    public int getHeight() {
        return intHeight;
    }

    public Parameter getParam(int intIndex) {
        // An index of -1 or one at or past the size yields null rather than an exception.
        if ((intIndex != -1) && (intIndex < getSize())) {
            return (Parameter) vtParams.get(intIndex);
        }
        return null;
    }

    public void unInit(){
        vtParams.clear();
    }
}
