/*
 * Pairs a report grouping level with a fixed English label and a lower-case key; the no-argument
 * default is NONE, with an empty label and key.
 */
package app.model2;

import java.io.Serializable;

/** report grouping scope with its label and key */
public class ReportScope implements Serializable {
  private GroupingLevel level;
  private String label;
  private String key;

  public ReportScope(){
    this(GroupingLevel.NONE);
  }

  public ReportScope(GroupingLevel g){
    // Labels here are string literals rather than resources, so they do not follow the device
    // language; a null level throws NullPointerException.
    switch (g){
      case NONE:
        level = GroupingLevel.NONE;
        label = "";
        key = "";
        break;
      case PRODUCT:
        level = GroupingLevel.PRODUCT;
        label = "Product";
        key = "product";
        break;
      case CATEGORY:
        level = GroupingLevel.CATEGORY;
        label = "Category";
        key = "category";
        break;
      case STORE:
        level = GroupingLevel.STORE;
        label = "Store";
        key = "store";
        break;
      case DAY:
        level = GroupingLevel.DAY;
        label = "Day";
        key = "day";
        break;
      case MONTH:
        level = GroupingLevel.MONTH;
        label = "Month";
        key = "month";
        break;
    }
  }

  public ReportScope(ReportScope reportScope){
    // Copies are rebuilt from the level alone, which fully determines the label and key.
    this(reportScope.level);
  }

  public GroupingLevel getLevel() {
    return level;
  }

}
