/*
 * Plain working stand-in for the vertical stepper form library (ernestoyaquello.com.verticalstepperform),
 * which is not served by any registry here. A vertical list of numbered steps, one open at a time,
 * each with its title, the content the form builds, an error line and a continue button; after the
 * last step comes a confirmation step whose button sends the form. Views are built in code.
 */
package ernestoyaquello.com.verticalstepperform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

public class VerticalStepperFormLayout extends LinearLayout {
    private VerticalStepperForm form;
    private int primaryColor;
    private int primaryDarkColor;
    private TextView[] titleViews;
    private LinearLayout[] bodies;
    private TextView[] errorViews;
    private Button[] buttons;
    private boolean[] completed;
    private int activeStep;
    private Button previousButton;
    private Button nextButton;

    public VerticalStepperFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private void initialise(Builder builder) {
        final Activity activity = builder.activity;
        form = builder.form;
        primaryColor = builder.primaryColor;
        primaryDarkColor = builder.primaryDarkColor;
        removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        int count = builder.titles.length + 1;
        titleViews = new TextView[count];
        bodies = new LinearLayout[count];
        errorViews = new TextView[count];
        buttons = new Button[count];
        completed = new boolean[count];

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < count; i++) {
            final boolean confirmation = i == count - 1;
            titleViews[i] = new TextView(activity);
            titleViews[i].setText((i + 1) + ". " + (confirmation ? "Confirm" : builder.titles[i]));
            titleViews[i].setTextSize(18);
            titleViews[i].setTypeface(Typeface.DEFAULT_BOLD);
            titleViews[i].setPadding(0, padding, 0, padding / 2);
            list.addView(titleViews[i]);

            bodies[i] = new LinearLayout(activity);
            bodies[i].setOrientation(VERTICAL);
            if (!confirmation) {
                View content = form.createStepContentView(i);
                if (content != null)
                    bodies[i].addView(content);
            }
            errorViews[i] = new TextView(activity);
            errorViews[i].setTextColor(Color.RED);
            errorViews[i].setVisibility(GONE);
            bodies[i].addView(errorViews[i]);
            buttons[i] = new Button(activity);
            buttons[i].setText(confirmation ? "CONFIRM" : "CONTINUE");
            buttons[i].setTextColor(Color.WHITE);
            buttons[i].setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (confirmation)
                        form.sendData();
                    else
                        goToNextStep();
                }
            });
            bodies[i].addView(buttons[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            list.addView(bodies[i]);
        }
        // Nothing on the confirmation step needs completing.
        completed[count - 1] = true;

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        previousButton = null;
        nextButton = null;
        if (builder.displayBottomNavigation) {
            LinearLayout navigation = new LinearLayout(activity);
            navigation.setPadding(padding, padding / 2, padding, padding / 2);
            previousButton = new Button(activity);
            previousButton.setText("PREVIOUS");
            previousButton.setTextColor(Color.WHITE);
            previousButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (activeStep > 0)
                        openStep(activeStep - 1);
                }
            });
            nextButton = new Button(activity);
            nextButton.setText("NEXT");
            nextButton.setTextColor(Color.WHITE);
            nextButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    goToNextStep();
                }
            });
            navigation.addView(previousButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            navigation.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(navigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        openStep(0);
    }

    private void openStep(int step) {
        activeStep = step;
        refresh();
        form.onStepOpening(step);
    }

    // Shows the open step's content only, and colours titles and buttons by each step's state.
    private void refresh() {
        for (int i = 0; i < bodies.length; i++) {
            bodies[i].setVisibility(i == activeStep ? VISIBLE : GONE);
            titleViews[i].setTextColor(i == activeStep ? primaryColor : completed[i] ? primaryDarkColor : Color.GRAY);
            showEnabled(buttons[i], completed[i]);
        }
        if (previousButton != null) {
            showEnabled(previousButton, activeStep > 0);
            showEnabled(nextButton, activeStep < bodies.length - 1 && completed[activeStep]);
        }
    }

    private void showEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setBackgroundColor(enabled ? primaryColor : Color.LTGRAY);
    }

    public void setActiveStepAsCompleted() {
        setStepAsCompleted(activeStep);
    }

    public void setActiveStepAsUncompleted(String error) {
        completed[activeStep] = false;
        errorViews[activeStep].setText(error);
        errorViews[activeStep].setVisibility(VISIBLE);
        refresh();
    }

    public void setStepAsCompleted(int stepNumber) {
        completed[stepNumber] = true;
        errorViews[stepNumber].setVisibility(GONE);
        refresh();
    }

    // Opens the next step, but only once the open one is completed.
    public void goToNextStep() {
        if (activeStep < bodies.length - 1 && completed[activeStep])
            openStep(activeStep + 1);
    }

    /**
     * Only the colour and bottom-navigation options exist in this stub; the library's own builder
     * offers more settings.
     */
    public static class Builder {
        private final VerticalStepperFormLayout layout;
        private final String[] titles;
        private final VerticalStepperForm form;
        private final Activity activity;
        private int primaryColor = 0xFF3F51B5;
        private int primaryDarkColor = 0xFF303F9F;
        private boolean displayBottomNavigation = true;

        private Builder(VerticalStepperFormLayout layout, String[] titles, VerticalStepperForm form, Activity activity) {
            this.layout = layout;
            this.titles = titles;
            this.form = form;
            this.activity = activity;
        }

        public static Builder newInstance(VerticalStepperFormLayout layout, String[] titles, VerticalStepperForm form, Activity activity) {
            return new Builder(layout, titles, form, activity);
        }

        public Builder primaryColor(int color) {
            primaryColor = color;
            return this;
        }

        public Builder primaryDarkColor(int color) {
            primaryDarkColor = color;
            return this;
        }

        public Builder displayBottomNavigation(boolean display) {
            displayBottomNavigation = display;
            return this;
        }

        public void init() {
            layout.initialise(this);
        }
    }
}
