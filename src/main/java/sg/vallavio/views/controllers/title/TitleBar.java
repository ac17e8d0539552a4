/*
 * Holds the settings a title bar is drawn from: the title text, the image ids for the title and
 * for the close and refresh buttons, and two bit sets built from the flags below.
 * TitleViewController.applyTheme reads these values. The copy constructor and clone each build a
 * new object holding the same field values.
 */
package sg.vallavio.views.controllers.title;

public class TitleBar {
    
    /**
     * Display flags can be combined: DISPLAY_TEXT | DISPLAY_IMAGE_FROM_RES is 0x03 and shows both
     * the text and a resource image.
     */
    public static byte DISPLAY_TEXT = 0x01;
    public static byte DISPLAY_IMAGE_FROM_RES = 0x02;
    public static byte DISPLAY_IMAGE_FROM_CACHE = 0x04;
    
    /**
     * Button flags can be combined: 0x03 asks for both the close and refresh buttons, while 0x00
     * shows neither.
     */
    public static byte BUTTON_FUNC_NONE = 0x00;
    public static byte BUTTON_FUNC_CLOSE = 0x01;
    public static byte BUTTON_FUNC_REFRESH = 0x02;
    
    private String title;
    private String titleImageId;
    private String closeImageId;
    private String refreshImageId;
    private byte displayType;
    private byte btnFunc;
    
    /**
     * Takes every setting except the title from ref, which must not be null.
     */
    public TitleBar(String _title, TitleBar ref) {
        this(_title, ref.titleImageId, ref.closeImageId, ref.refreshImageId, ref.displayType, ref.btnFunc);
    }
    
    public TitleBar(String _title, String _titleImageId, String _closeImageId, String _refreshImageId, byte _displayType, byte _btnFunc) {
        super();
        this.title = _title;
        this.titleImageId = _titleImageId;
        this.closeImageId = _closeImageId;
        this.refreshImageId = _refreshImageId;
        this.displayType = _displayType;
        this.btnFunc = _btnFunc;
    }

    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(String _title) {
        this.title = _title;
    }
    
    public String getTitleImageId() {
        return this.titleImageId;
    }
    
    public void setTitleImageId(String _imageId) {
        this.titleImageId = _imageId;
    }
    
    public String getButtonCloseImageId() {
        return this.closeImageId;
    }

    public void setButtonCloseImageId(String _imageId) {
        this.closeImageId = _imageId;
    }
    
    public String getButtonRefreshImageId() {
        return this.refreshImageId;
    }

    public void setButtonRefreshImageId(String _imageId) {
        this.refreshImageId = _imageId;
    }
    
    public byte getDisplayType() {
        return this.displayType;
    }

    public void setDisplayType(byte _type) {
        this.displayType = _type;
    }

    public byte getButtonFunction() {
        return this.btnFunc;
    }

    public void setButtonFunction(byte _btnFunc) {
        this.btnFunc = _btnFunc;
    }

    @Override
    public TitleBar clone() {
        return new TitleBar(this.title, this.titleImageId, this.closeImageId, this.refreshImageId, this.displayType, this.btnFunc);
    }
}
