/*
 * Forwards every slider value change, from the user or from code, to SliderHost.onSliderChanged
 * together with the owner and label given at construction.
 */
package app.ui;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener
{
  public final SliderHost owner;
  public final TextView label;

  public SliderChangeListener (SliderHost owner, TextView label)
  {
    this.owner = owner;
    this.label = label;
  }

  @Override
  public final void onValueChange (Slider slider, float value, boolean fromUser)
  {
    SliderHost.onSliderChanged (this.owner, this.label, slider, value, fromUser);
  }
}
