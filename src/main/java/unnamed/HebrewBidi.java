/*
 * Reorders a line of mixed Hebrew and other text into visual order. reverse passes a copy to
 * reverseWordOrder, which takes words off the front with nextWord and writes them into a char
 * array from its last slot backward, so the first word lands on the right. A word holding a Hebrew
 * letter also has its characters reversed. A run of other words waits in a Vector and is written
 * in its own reading order when the next Hebrew word or the end arrives. For example, "ab CD",
 * with C and D Hebrew, becomes "DC ab".
 */
package unnamed;

import java.util.Vector;

public final class HebrewBidi
{
  private static StringBuffer copyBuffer(StringBuffer source)
  {
    StringBuffer copy = new StringBuffer("");
    char[] s = source.toString().toCharArray();
    int i = 0;
    while (i < s.length)
    {
      copy.append(s[i]);
      i += 1;
    }
    return copy;
  }
  
  public static String reverse(String s)
  {
    StringBuffer buffer = new StringBuffer(s);
    return reverseWordOrder(buffer).toString();
  }
  
  // Fills the result from its end; runs of non-Hebrew words are kept in their original order.
  private static StringBuffer reverseWordOrder(StringBuffer text)
  {
    char[] result = new char[text.length()];
    StringBuffer word = null;
    Vector<String> words = new Vector<String>();
    String pendingWord = null;
    StringBuffer remaining = text;
    int outIndex = result.length - 1;
    if (text != null)
    {
      while ((word = nextWord(remaining)) != null)
      {
        if (containsHebrew(word))
        {
          // Popping from the end while writing each word's characters backward keeps the run's
          // word order and letter order readable. Each word's own spaces are skipped, and a single
          // space is placed to its left.
          while (words.size() > 0)
          {
            pendingWord = words.lastElement();
            int charIndex = pendingWord.length() - 1;
            while (charIndex >= 0)
            {
              if (pendingWord.charAt(charIndex) != ' ')
              {
                result[outIndex] = pendingWord.charAt(charIndex);
                outIndex--;
              }
              charIndex--;
            }
            if (outIndex >= 0)
            {
              result[outIndex] = ' ';
              outIndex--;
            }
            words.removeElementAt(words.size() - 1);
          }
          // Characters are taken from the first onward into descending slots, which reverses the
          // Hebrew word and puts its trailing space on its left.
          word = copyBuffer(word);
          int i = 0;
          while (i < word.length())
          {
            result[outIndex] = word.charAt(i);
            outIndex--;
            i++;
          }
        }
        else
        {
          words.addElement(word.toString());
        }
        remaining.delete(0, word.length());
      }
      int pendingCount = words.size();
      while (pendingCount > 0)
      {
        pendingWord = words.lastElement();
        int i = pendingWord.length() - 1;
        while (i >= 0)
        {
          if (pendingWord.charAt(i) != ' ')
          {
            result[outIndex] = pendingWord.charAt(i);
            outIndex--;
          }
          i--;
        }
        // No space is written before the run's first word, which now sits leftmost.
        if ((outIndex >= 0) && (words.size() > 1))
        {
          result[outIndex] = ' ';
          outIndex--;
        }
        words.removeElementAt(words.size() - 1);
        pendingCount = words.size();
      }
      // Dropped spaces, such as a trailing one, leave the front unwritten; it is filled with spaces
      while (outIndex >= 0)
      {
        result[outIndex] = ' ';
        outIndex--;
      }
    }
    return new StringBuffer(new String(result));
  }
  
  private static boolean containsHebrew(StringBuffer text){
        int i = 0;
		while(true){
		if(i>=text.length())
			break;

		// U+05D0 to U+05EA are the Hebrew letters alef to tav, so vowel points and other marks
		// don't count.
		if(text.charAt(i)>='\u05d0'&&text.charAt(i)<='\u05ea')
			return true;

		i++;}

		return false;
	}

   /**
    * Returns the text up to and including the first space that touches a non-space on either side,
    * so a run of leading spaces comes back as a word of spaces. Text with no space is returned
    * itself, not copied. Empty text, or text made only of spaces, gives null.
    */
   private static StringBuffer nextWord(StringBuffer text){
       int i = 0; 
	   
		while(true){
           if(i>=text.length())
            break;

            if(text.charAt(i)==' ')
			{
				if((i>0) && (text.charAt(i-1)!=' '))
					return new StringBuffer(text.toString().substring(0,i+1));
				
				if(((i+1)<text.length()) && (text.charAt(i+1)!=' '))
					return new StringBuffer(text.toString().substring(0,i+1));
				
				if((i+1)==text.length())
					return null;
			}		

        i++;}

       if((i==text.length()) && (!text.toString().equals("")))
		{
			return text;
		}

        return null;
   }
}
