package io.mimi.sdk.testflow.results

import androidx.lifecycle.ViewModel
import io.mimi.sdk.core.model.tests.MimiTestResult

/**
 * Data provider for the test results. Test result should be processed in the repository using
 * [LoadTestResultsUseCase]
 */
internal class TestResultsViewModel<T : MimiTestResult>(
    loadTestResultsUseCase: LoadTestResultsUseCase<T>
) : ViewModel() {

    /**
     * Built once per ViewModel instance, so the repository lives exactly as long as the ViewModel.
     */
    internal val testResultsRepository: TestResultsRepository<T> = TestResultsRepositoryImpl(loadTestResultsUseCase)
}
