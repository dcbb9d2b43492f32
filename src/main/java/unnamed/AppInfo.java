package unnamed;

public class AppInfo {

    static {
        // About-box lines; the array is built but not stored
        String[] info = new String[] {
            AboutInfo.title,
            "Example Vendor 2010",
            "",
            "For more details,license and",
            "copyright information visit",
            "http://vendor.example/chat",
            "",
            "Friends In Motion Chat",
            "%V",
        };
    }

}
