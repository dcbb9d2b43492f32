package unnamed;

public final class AboutInfo extends AppInfo {
   /**
    * Not final, but lines copies its value once during class initialization. Changing title
    * later does not change lines.
    */
   public static String title = "Facebook Chat";
   /** The client name sent to the server: resource, version reply, caps identity */
   public static final String APP_NAME = title;
   public static final String[] lines = new String[]
  {
   // formatted with case preserved
    title
    ,"Version %V"
    ,"(created by Robin.)"
    ,""
    ,"For Facebook terms of service, please visit"
    ,"http://www.facebook.com/terms.php"
    ,""
    ,"For Facebook privacy policy, please visit"
    ,"http://www.facebook.com/policy.php"
    ,""
    ,"For Quillsoft copyright info, please visit "
    ,"Email:robin@mail.example..........."
  };
}
