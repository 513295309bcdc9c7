/*
 * Activity that only shows the improvement suggestion details layout.
 */
package no.garteto.dashboard;

import android.os.Bundle;

public class ImprovementSuggestionDetailsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improvement_suggestion_details);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
