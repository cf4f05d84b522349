/*
 * Filters a Swing file chooser by file-name extension. Extensions are kept lowercased as keys of a
 * table. accept passes directories and any file whose lowercased suffix after the last dot is one
 * of those keys. getDescription builds the label shown to the user and caches it. Every method
 * that changes the extensions, the description or the list flag clears that cache, so the next
 * request rebuilds it.
 */
package FenroTix;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * 可以过滤特定扩展名的文件对话框。 这实现了 FileFilter
 * 类。使用这个，您可以使过滤类似
 * ".gif"、"jpg"和".tif"这样的文件或
 * ".html"并且".htm"。
 * 目录总是被接受。
 */
public class ExtensionFileFilter extends FileFilter {

    //保存扩展名（小写）的集合
    private Hashtable extensions = null;
    //完整描述
    private String description = null;
    //缓存的完整描述，在请求时才构造
    private String cachedDescription = null;
    //描述中是否包含扩展名列表
    private boolean extensionListInDescription = true;
    private static String typeUnknownText = "Type Unknown";
    private static String hiddenFileText = "Hidden File";
    /**
     * 创建一个没有设定特定类型的文件过滤器。这
     * 构造函数没有用处，除非它后面跟着至少一个调用
     * addExtension(String) 方法。
     */
    public ExtensionFileFilter() {
        this.extensions = new Hashtable();
    }

    /**
     * 使用指定的单个扩展创建文件过滤器。
     * 不设置文件描述。
     * @param extension 筛选的单个扩展。
     */
    public ExtensionFileFilter(String extension) {
        this(extension,null);
    }

    /**
     * 创建具有指定文件和指定描述的文件过滤器。
     * @param extension 筛选的单个扩展。
     * @param description 文件描述。
     */
    public ExtensionFileFilter(String extension, String description) {
        // Calling the no-argument constructor first creates the table that addExtension fills; a
        // null extension or description is simply skipped.
        this();
        if(extension!=null) addExtension(extension);
        if(description!=null) setDescription(description);
    }

    /**
     * 通过指定的多个扩展名创建文件过滤器
     * @param extensions 筛选的多个扩展。
     */
    public ExtensionFileFilter(String[] extensions) {
        this(extensions, null);
    }

    /**
     * 使用指定的多个扩展创建文件过滤器
     * @param extensions 筛选的多个扩展。
     * @param description 文件描述。
     */
    public ExtensionFileFilter(String[] extensions, String description) {
        // The array must not be null, since its length is read, and each element goes through
        // addExtension, so elements must be non-null too.
        this();
        for (int i = 0; i < extensions.length; i++) {
            //向此过滤器添加扩展
            addExtension(extensions[i]);
        }
        if(description!=null) setDescription(description);
    }

    /**
     * 如果文件被接受，则返回 true，否则返回 false。当判断一个
     * 文件是否应该由应用程序显示时，接受文件。
     * 规则是如果文件是目录，则返回true。如果文件的扩展名也在此过滤器的列表中，
     * 则返回true。
     * @param file 文件对象
     */
    public boolean accept(File file) {
        if(file != null) {
            if(file.isDirectory()) return true;
            // Example: for "Photo.JPG" getExtension returns "jpg", which matches a filter built
            // with either addExtension("jpg") or addExtension("JPG").
            if(getExtension(file)!=null && extensions.get(getExtension(file)) != null)
                return true;
        };
        return false;
    }

    /**
     * 获取给定文件对象的扩展名，如果有的话。如果没有则返回null。
     * 字符串是小写形式返回。
     * @param file 文件对象
     * @return 文件扩展名（小写）
     */
    public String getExtension(File file) {
        if(file != null) {
            String filename = file.getName();
            int i = filename.lastIndexOf('.');    //前
            // The dot must be neither the first nor the last character, so ".profile" and "notes."
            // both yield null, while "a.tar.gz" yields "gz" because only the last dot counts.
            if(i>0 && i<filename.length()-1) {    //后记点
                return filename.substring(i+1).toLowerCase();
            };
        };
        return null;
    }

    /**
     * 为此过滤器添加一个文件扩展名以过滤。例如：addExtension("jpg")。
     * 不区分大小写。
     * @param extension 添加的文件扩展名
     */
    public void addExtension(String extension) {
        if(extensions == null) {
            extensions = new Hashtable(5);
        };
        //存储小写形式
        extensions.put(extension.toLowerCase(), this);
        // Clearing the cache makes the next getDescription include the new extension.
        cachedDescription = null;
    }

    /**
     * 返回用户可见的此过滤器的文件类型的描述。
     * 如果设置了描述且不包含扩展名列表，则只返回描述，
     * 否则在描述后附加括号中的扩展名列表。
     * @return 此过滤器的文件类型
     */
    public String getDescription() {
        //如果没有设置描述，
        //通过连接描述和扩展名列表的文本形式创建描述
        if(cachedDescription == null) {
            // Without a description the list is always shown; with one, the flag decides. Example:
            // "Images" with jpg and gif gives "Images (.jpg, .gif)", no description gives "(.jpg,
            // .gif)", and no extensions gives "Images ()". Extensions appear in the table's key
            // enumeration order, which need not match the order they were added.
            if(description==null || isExtensionListInDescription()) {
                //保存描述的其余部分以便附加它
                cachedDescription=(description==null ? "(" : description + " (");
                //过滤器列表
                Enumeration extensionsEnum = extensions.keys();
                if(extensionsEnum.hasMoreElements()) {
                    cachedDescription += ("." + (String)extensionsEnum.nextElement());
					while(extensionsEnum.hasMoreElements()) {
						cachedDescription+=(", ." +(String)extensionsEnum.nextElement());
					}
                }
                cachedDescription += ")";
            } else {
                //不需要扩展名列表, 只使用描述
                cachedDescription = description;
            }
        }
        return cachedDescription;
    }

    /**
     * 设置文件类型的描述。
     * @param description 描述。
     */
    public void setDescription(String description) {
        this.description = description;
        //使缓存的描述失效
        cachedDescription = null;
    }

    /**
     * 确定描述末尾是否有扩展列表。
     * @param b 是否
     */
    public void setExtensionListInDescription(boolean b) {
        extensionListInDescription = b;
        //使缓存的描述失效，下次请求时重新构建
        cachedDescription = null;
    }

    /**
     * 确定描述是否存在扩展列表。
     * @return 扩展列表是否在描述中
     */
    public boolean isExtensionListInDescription() {
        return extensionListInDescription;
    }

}
