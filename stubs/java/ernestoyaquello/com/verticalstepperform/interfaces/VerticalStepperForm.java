/*
 * Plain working stand-in for the vertical stepper form library's form interface (the library is
 * not served by any registry here): what VerticalStepperFormLayout asks of the screen it serves.
 */
package ernestoyaquello.com.verticalstepperform.interfaces;

import android.view.View;

public interface VerticalStepperForm {

    // The content of step stepNumber, built once when the form is set up.
    View createStepContentView(int stepNumber);

    // Step stepNumber has just opened; the confirmation step after the last one is number titles.length.
    void onStepOpening(int stepNumber);

    // The confirmation step's button was pressed.
    void sendData();
}
