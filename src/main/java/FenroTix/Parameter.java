/*
 * Plain data holder for one named field: name, caption, format, position, size, a horizontal
 * alignment code and an absolute-position flag.
 */
package FenroTix;

public class Parameter {

    public String strParamName = "";
    public String strParamCaption = "";
    public String strFormat = "";
    public int intx = 0;
    public int inty = 0;
    public int intWidth = 0;
    public int intHeight = 0;
    public int intHorizontalAlign = 2;
    public boolean blnIsAbsolute = false;

    /**
     * Only name, caption, position and size are set here; format, alignment and the absolute flag
     * keep their defaults unless assigned through the public fields.
     */
    public Parameter(String strParamName, String strParamCaption, int intx,
                    int inty, int intWidth, int intHeight) {
        this.strParamName = strParamName;
        this.strParamCaption = strParamCaption;
        this.intx = intx;
        this.inty = inty;
        this.intWidth = intWidth;
        this.intHeight = intHeight;
    }

}
