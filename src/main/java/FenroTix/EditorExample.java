package FenroTix;

/**
 * Example: opens the template editor, with Vietnamese labels when asked ("VI"), and loads a
 * template when given its path. Arguments: [EN|VI] [template.xls]
 */
public class EditorExample {

    public static void main(String[] args) throws Exception {
        String language = "EN";
        String path = "";
        // Any argument other than EN or VI is taken as the template path, and when several are
        // given the last one wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("EN") || args[i].equals("VI"))
                language = args[i];
            else
                path = args[i];
        }
        FormEditTemplate editor = new FormEditTemplate("Template", language, 800, 600);
        // With no path argument, no template is loaded.
        if (!path.equals(""))
            editor.loadTemplate(path);
        editor.setVisible(true);
    }
}
