/*
 * Keeps typed references to the twenty-six child views of a widget configuration screen rooted in
 * a LinearLayout. They include seek bars, switches, color preview images, a tip field and a nested
 * binding for an included layout. Unlike the other bindings here, it can also create its own view
 * tree: both inflate overloads load activity_widget_configure and then pass the result to bind.
 * bind resolves the children by id in field order and wraps the included one in its own binding.
 * It either returns a full instance or throws a NullPointerException naming the first missing
 * view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class WidgetConfigureBinding implements ViewBinding {
  /**
   * The root returned by inflate or passed to bind, narrowed to LinearLayout; getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView bgView;

  @NonNull
  public final ImageButton btnNext3;

  @NonNull
  public final ImageButton btnNext4;

  @NonNull
  public final EditText etTip;

  /**
   * A Guideline held by reference like any other child; it is looked up under guideline5.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * Typed only as View, so any view class under imageView2 satisfies the lookup.
   */
  @NonNull
  public final View image2;

  /**
   * A binding for the layout included under include4, not the View itself.
   */
  @NonNull
  public final EmptyStatusBarLayoutBinding includeRow;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final SeekBar seekBarLessonOpacity;

  @NonNull
  public final Switch switchAuto;

  @NonNull
  public final Switch switchSimpleMode;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView50;

  @NonNull
  public final TextView textView51;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final ImageView viewBgColor;

  @NonNull
  public final ImageView viewFontColor;

  @NonNull
  public final ImageView viewLessonFontColor;

  @NonNull
  public final TextView viewSimple;

  @NonNull
  public final TextView viewSimpleS;

  /**
   * Stores the twenty-seven references without checks; NonNull is not enforced at run time.
   */
  public WidgetConfigureBinding(@NonNull LinearLayout rootView, @NonNull ImageView bgView,
      @NonNull ImageButton btnNext3, @NonNull ImageButton btnNext4, @NonNull EditText etTip,
      @NonNull Guideline guideline, @NonNull View image2,
      @NonNull EmptyStatusBarLayoutBinding includeRow, @NonNull ImageView ivImg,
      @NonNull SeekBar seekBar, @NonNull SeekBar seekBarLessonOpacity,
      @NonNull Switch switchAuto, @NonNull Switch switchSimpleMode, @NonNull TextView textView12,
      @NonNull TextView textView14, @NonNull TextView textView24, @NonNull TextView textView28,
      @NonNull TextView textView50, @NonNull TextView textView51, @NonNull TextView tvDate,
      @NonNull TextView tvTip, @NonNull TextView tvWeek, @NonNull ImageView viewBgColor,
      @NonNull ImageView viewFontColor, @NonNull ImageView viewLessonFontColor,
      @NonNull TextView viewSimple, @NonNull TextView viewSimpleS) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.btnNext3 = btnNext3;
    this.btnNext4 = btnNext4;
    this.etTip = etTip;
    this.guideline = guideline;
    this.image2 = image2;
    this.includeRow = includeRow;
    this.ivImg = ivImg;
    this.seekBar = seekBar;
    this.seekBarLessonOpacity = seekBarLessonOpacity;
    this.switchAuto = switchAuto;
    this.switchSimpleMode = switchSimpleMode;
    this.textView12 = textView12;
    this.textView14 = textView14;
    this.textView24 = textView24;
    this.textView28 = textView28;
    this.textView50 = textView50;
    this.textView51 = textView51;
    this.tvDate = tvDate;
    this.tvTip = tvTip;
    this.tvWeek = tvWeek;
    this.viewBgColor = viewBgColor;
    this.viewFontColor = viewFontColor;
    this.viewLessonFontColor = viewLessonFontColor;
    this.viewSimple = viewSimple;
    this.viewSimpleS = viewSimpleS;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes have no container to produce layout parameters
   * from, and the root stays detached until the caller adds it.
   */
  @NonNull
  public static WidgetConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes become LayoutParams for it, while false
    // stops LayoutInflater from attaching. inflate then returns the layout's own root rather than
    // the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_widget_configure, parent, false);
    // Attaching by hand keeps root pointing at the inflated layout whichever way attachToParent is
    // set.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a lookup fails the exception is thrown with the view
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static WidgetConfigureBinding bind(@NonNull View rootView) {
    // Look up every required child; the first missing one is reported by its resource name.
    int id;
    // Twenty-six lookups run in field order, from bgView to viewSimpleS. The first null breaks out
    // carrying its id, so at most one missing view is reported per call even if several are
    // absent.
    missingId: {
      id = R.id.bgView;
      ImageView bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.btnNext3;
      ImageButton btnNext3 = ViewBindings.findChildViewById(rootView, id);
      if (btnNext3 == null) {
        break missingId;
      }

      id = R.id.btnNext4;
      ImageButton btnNext4 = ViewBindings.findChildViewById(rootView, id);
      if (btnNext4 == null) {
        break missingId;
      }

      id = R.id.etTip;
      EditText etTip = ViewBindings.findChildViewById(rootView, id);
      if (etTip == null) {
        break missingId;
      }

      // The guideline field is found under guideline5, and image2 below under imageView2; error
      // messages use these id names, not the field names.
      id = R.id.guideline5;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageView2;
      View image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.include4;
      View includeRow = ViewBindings.findChildViewById(rootView, id);
      if (includeRow == null) {
        break missingId;
      }
      // The nested binding is built right after its null check and before the remaining lookups; a
      // later failure discards it with the other locals.
      EmptyStatusBarLayoutBinding binding_includeRow = EmptyStatusBarLayoutBinding.bind(includeRow);

      id = R.id.ivImg;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekBarLessonOpacity;
      SeekBar seekBarLessonOpacity = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLessonOpacity == null) {
        break missingId;
      }

      // Switch here is the platform widget class, not SwitchCompat. The layout must hold a Switch
      // or a subclass under this id, or the assignment throws ClassCastException.
      id = R.id.switchAuto;
      Switch switchAuto = ViewBindings.findChildViewById(rootView, id);
      if (switchAuto == null) {
        break missingId;
      }

      id = R.id.switchSimpleMode;
      Switch switchSimpleMode = ViewBindings.findChildViewById(rootView, id);
      if (switchSimpleMode == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView50;
      TextView textView50 = ViewBindings.findChildViewById(rootView, id);
      if (textView50 == null) {
        break missingId;
      }

      id = R.id.textView51;
      TextView textView51 = ViewBindings.findChildViewById(rootView, id);
      if (textView51 == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.viewBgColor;
      ImageView viewBgColor = ViewBindings.findChildViewById(rootView, id);
      if (viewBgColor == null) {
        break missingId;
      }

      id = R.id.viewFontColor;
      ImageView viewFontColor = ViewBindings.findChildViewById(rootView, id);
      if (viewFontColor == null) {
        break missingId;
      }

      id = R.id.viewLessonFontColor;
      ImageView viewLessonFontColor = ViewBindings.findChildViewById(rootView, id);
      if (viewLessonFontColor == null) {
        break missingId;
      }

      id = R.id.viewSimple;
      TextView viewSimple = ViewBindings.findChildViewById(rootView, id);
      if (viewSimple == null) {
        break missingId;
      }

      id = R.id.viewSimpleS;
      TextView viewSimpleS = ViewBindings.findChildViewById(rootView, id);
      if (viewSimpleS == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. The cast throws ClassCastException if the root is
      // not a LinearLayout, for instance when bind is given a view from a different layout.
      return new WidgetConfigureBinding((LinearLayout) rootView, bgView, btnNext3, btnNext4, etTip,
          guideline, image2, binding_includeRow, ivImg, seekBar, seekBarLessonOpacity, switchAuto,
          switchSimpleMode, textView12, textView14, textView24, textView28, textView50, textView51,
          tvDate, tvTip, tvWeek, viewBgColor, viewFontColor, viewLessonFontColor, viewSimple,
          viewSimpleS);
    }
    // A root lacking viewSimpleS, for example, yields a message ending in id/viewSimpleS, because
    // id was set just before that failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
