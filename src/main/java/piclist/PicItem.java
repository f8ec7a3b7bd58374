package piclist;

/**
 * One entry of the main list: a picture (type 1) at path, or an ad (type 2).
 */
public class PicItem {
    public String path;
    public int type = 1;
}
