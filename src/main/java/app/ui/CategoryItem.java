/*
 * Pairs a category name, fixed at construction, with a mutable checkbox state. setState stores any
 * int as given, with no check that it is one of the three MaterialCheckBox values.
 */
package app.ui;

/**
 * Una categoria nell'elenco di assegnazione, con lo stato della sua casella a tre stati
 * (MaterialCheckBox.STATE_CHECKED, STATE_UNCHECKED o STATE_INDETERMINATE)
 */
public class CategoryItem
{
  private final String name;
  private int state;

  public CategoryItem (String name, int state)
  {
    this.name = name;
    this.state = state;
  }

  public String getName ()
  {
    return name;
  }

  public int getState ()
  {
    return state;
  }

  public void setState (int state)
  {
    this.state = state;
  }
}
