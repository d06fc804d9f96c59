/*
 * Maps a filter position to a Filter instance and to a display name, for positions 0 to 10.
 * getLength gives the number of positions, so a list built over 0 to getLength()-1 pairs each
 * entry with getFilter and getFilterName at the same index. Every getFilter call creates a new
 * Filter object.
 */
package privevel.pixely.editor.filter;

public class Filters {
    /**
     * Must stay equal to the number of cases below, 0 through 10, or trailing positions fall into
     * the default.
     */
    public static int getLength(){
        return 11;
    }

    public static Filter getFilter(int idx){
        Filter filter;
        switch (idx){
            // The default label shares case 0, so any index outside 0 to 10, negative ones
            // included, yields Original.
            default:
            case 0:
                filter = new Original();
                break;
            case 1:
                filter = new Georgia();
                break;
            case 2:
                filter = new Sahara();
                break;
            case 3:
                filter = new GammaCorrection();
                break;
            case 4:
                filter = new Retro();
                break;
            case 5:
                filter = new Ansel();
                break;
            case 6:
                filter = new Testrino();
                break;
            case 7:
                filter = new XPro();
                break;
            case 8:
                filter = new Brightness();
                break;
            case 9:
                filter = new BlackWhite();
                break;
            case 10:
                filter = new HDR();
                break;
        }

        return filter;
    }

    public static String getFilterName(int position) {
        // Position 0 and any unlisted position leave the name null, so callers must handle null.
        String name = null;
        switch (position){
            case 0:
                break;
            case 1:
                name="Mango";
                break;
            case 2:
                name="Lemon";
                break;
            case 3:
                name="Orange";
                break;
            case 4:
                name="Kiwi";
                break;
            case 5:
                name="Coconut";
                break;
            case 6:
                name="Lime";
                break;
            case 7:
                name="Pear";
                break;
            case 8:
                name="Cherry";
                break;
            case 9:
                name="Papaya";
                break;
            case 10:
                name="Plum";
                break;
        }
        return name;
    }
}
