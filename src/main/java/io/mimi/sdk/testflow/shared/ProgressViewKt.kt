package io.mimi.sdk.testflow.shared
