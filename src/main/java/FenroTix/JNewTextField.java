/*
 * A Swing text field that also carries a format string, empty by default; setFormat stores it and
 * getFormat returns it unchanged.
 */
package FenroTix;

import javax.swing.JTextField;

class JNewTextField extends JTextField{

    private String format = "";

    public JNewTextField(){
        super();
    }

    public JNewTextField(String s){
        super(s);
    }

    /**
     * setFormat
     * @param format String
     */
    public void setFormat(String format){
        this.format = format;
    }

    public String getFormat(){
        return this.format;
    }
    
    }
