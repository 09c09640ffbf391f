package evvavik.ui.language;

/**
 * A voice pack to download: its shown name, the folder URL holding its mp3 files, and its type
 * (the index of the decoder that speaks it).
 */
public class OtherLangItem {
    private String language;
    private String url;
    private int langType;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLangType() {
        return langType;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }
}
