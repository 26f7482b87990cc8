/*
 * Binds the chart popup layout to typed fields. inflate builds the view tree from
 * R.layout.activity_showchart_popup and hands its root to bind. bind looks up each required child
 * by id. It either returns a holder whose public final fields give callers direct access to the
 * widgets, or it throws naming the first id it could not find. placeSnackBar and getRoot both
 * return the same RelativeLayout, the root of the tree.
 */
package ru.dordavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.flexbox.FlexboxLayout;

import ru.dordavex.R;

public final class ActivityShowchartPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FlexboxLayout bottomLL;

  @NonNull
  public final LineChart chart1;

  @NonNull
  public final Button chartDateBtn;

  @NonNull
  public final AppCompatEditText chartDateFrom;

  @NonNull
  public final AppCompatEditText chartDateTo;

  @NonNull
  public final Button closeBtn;

  @NonNull
  public final LinearLayout dateLL;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final ProgressBar loginProgressBig;

  /**
   * Same object as rootView, not a separate child view; bind assigns it from the root by cast.
   */
  @NonNull
  public final RelativeLayout placeSnackBar;

  @NonNull
  public final Spinner spinner;

  /**
   * Only bind calls this constructor, and it does so after every lookup has succeeded, so none of
   * the stored views is null.
   */
  private ActivityShowchartPopupBinding(@NonNull RelativeLayout rootView, @NonNull FlexboxLayout bottomLL,
      @NonNull LineChart chart1, @NonNull Button chartDateBtn, @NonNull AppCompatEditText chartDateFrom,
      @NonNull AppCompatEditText chartDateTo, @NonNull Button closeBtn, @NonNull LinearLayout dateLL,
      @NonNull ProgressBar loginProgress, @NonNull ProgressBar loginProgressBig,
      @NonNull RelativeLayout placeSnackBar, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.bottomLL = bottomLL;
    this.chart1 = chart1;
    this.chartDateBtn = chartDateBtn;
    this.chartDateFrom = chartDateFrom;
    this.chartDateTo = chartDateTo;
    this.closeBtn = closeBtn;
    this.dateLL = dateLL;
    this.loginProgress = loginProgress;
    this.loginProgressBig = loginProgressBig;
    this.placeSnackBar = placeSnackBar;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowchartPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have no container to be resolved
    // against; use the three-argument form when the target ViewGroup is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowchartPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater build layout params for the parent's
    // type and still return the inflated root rather than the parent. Attaching is then done by
    // hand, so parent must be non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_showchart_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowchartPopupBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each step stores its id before the lookup, so after a break, id holds the first missing view
    // in this order. For example, if both chart1 and spinner are absent, only chart1 is reported
    // and the later lookups never run.
    missingId: {
      id = R.id.bottomLL;
      FlexboxLayout bottomLL = ViewBindings.findChildViewById(rootView, id);
      if (bottomLL == null) {
        break missingId;
      }

      id = R.id.chart1;
      LineChart chart1 = ViewBindings.findChildViewById(rootView, id);
      if (chart1 == null) {
        break missingId;
      }

      id = R.id.chart_dateBtn;
      Button chartDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (chartDateBtn == null) {
        break missingId;
      }

      id = R.id.chart_dateFrom;
      AppCompatEditText chartDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (chartDateFrom == null) {
        break missingId;
      }

      id = R.id.chart_dateTo;
      AppCompatEditText chartDateTo = ViewBindings.findChildViewById(rootView, id);
      if (chartDateTo == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      Button closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.dateLL;
      LinearLayout dateLL = ViewBindings.findChildViewById(rootView, id);
      if (dateLL == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.login_progressBig;
      ProgressBar loginProgressBig = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBig == null) {
        break missingId;
      }

      // Taken by cast, not by lookup, because the snack-bar host is the root being bound; no id
      // check is made for it.
      RelativeLayout placeSnackBar = (RelativeLayout) rootView;

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new ActivityShowchartPopupBinding((RelativeLayout) rootView, bottomLL, chart1,
          chartDateBtn, chartDateFrom, chartDateTo, closeBtn, dateLL, loginProgress,
          loginProgressBig, placeSnackBar, spinner);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry,
    // which is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
