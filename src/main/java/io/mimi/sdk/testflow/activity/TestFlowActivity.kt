package io.mimi.sdk.testflow.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.mimi.sdk.hearingtest.personalized.firstAvailableTest
import io.mimi.sdk.testflow.flowfactory.TestFlowData
import io.mimi.sdk.testflow.flowfactory.TestFlowFactory
import io.mimi.sdk.ux.flow.FlowFragment

/**
 * Runs the test flow of one test type. RESULT_OK when the flow ends after its results step,
 * RESULT_CANCELED when the user leaves it before.
 */
class TestFlowActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TEST_TYPE = "extra_test_type"

        /**
         * @param testType null takes the first test type that is available
         */
        fun intent(context: Context, testType: TestType? = null): Intent =
            Intent(context, TestFlowActivity::class.java).putExtra(EXTRA_TEST_TYPE, testType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val testType = intent.getSerializableExtra(EXTRA_TEST_TYPE) as TestType?
            ?: firstAvailableTest(TestType.values())
        if (testType == null) {
            finish()
            return
        }
        val flowFragment = FlowFragment(TestFlowFactory.create(this, TestFlowData(testType))).apply {
            onEnd = { setResult(RESULT_OK); finish() }
            onLeave = { setResult(RESULT_CANCELED); finish() }
        }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, flowFragment).commit()
    }
}
