package app.ui;

import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.d_2;

/**
 * Holds an owner and label so one shared host routine can serve many sliders.
 */
public final class SliderChangeListener implements Slider.a_2
{
  public final SliderHost owner;
  public final TextView label;

  public SliderChangeListener (SliderHost owner, TextView label)
  {
    this.owner = owner;
    this.label = label;
  }

  @Override
  public void a (Object slider, float value, boolean fromUser)
  {
    d_2.a (this, slider, value, fromUser);
  }

  @Override
  public final void b (Slider slider, float value, boolean fromUser)
  {
    // Passes this listener's owner and label along with the slider, value and fromUser flag.
    SliderHost.onSliderChanged (this.owner, this.label, slider, value, fromUser);
  }
}
