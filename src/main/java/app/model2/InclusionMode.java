/*
 * Normalizes a filter mode or its stored text to either exclude or include, so the key always
 * matches the mode.
 */
package app.model2;

import java.io.Serializable;

/** include or exclude mode with its key */
public class InclusionMode implements Serializable {
  private FilterMode mode;
  private String key;

  public InclusionMode(FilterMode filter){
    if(filter==FilterMode.EXCLUDE){
      mode = FilterMode.EXCLUDE;
      key = "exclude";
    }
    else{
      mode = FilterMode.INCLUDE;
      key = "include";
    }
  }

  public InclusionMode(String s){
    // Only the exact, case-sensitive "exclude" selects EXCLUDE; "Exclude", "" or any other text
    // gives include, and a null string throws NullPointerException.
    if(s.equals("exclude")){
      mode=FilterMode.EXCLUDE;
      key = "exclude";
    }
    else{
      mode=FilterMode.INCLUDE;
      key = "include";
    }
  }

  public InclusionMode(InclusionMode inclusionMode){
    this.mode = inclusionMode.getMode();
    this.key = inclusionMode.getKey();
  }

  public FilterMode getMode() {
    return mode;
  }

  public String getKey(){
    return key;
  }

}
