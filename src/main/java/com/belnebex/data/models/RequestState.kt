/*
 * Models a request as idle, loading, success or error and renders it in Compose. Callers read it
 * through the typed accessors, or call DisplayResult, which animates between states using
 * contentTransform.
 */
package com.belnebex.data.models

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

@Immutable
sealed class RequestState<out T> {

    val isLoading: Boolean get() = this is Loading
    val isSuccess: Boolean get() = this is Success
    val isError: Boolean get() = this is Error

    /**
     * The cast is unchecked, so reading this on any state but Success throws ClassCastException;
     * check isSuccess first.
     */
    val successData: T get() = (this as Success).data

    /**
     * Catches the failed cast, returning null for Idle, Loading and Error.
     */
    val dataOrNull: T?
        get() = try {
            (this as Success).data
        } catch (e: Exception) { null }

    /**
     * Like successData, throws on any state but Error.
     */
    val errorMessage: String get() = (this as Error).message

    @Composable
    fun DisplayResult(
        onLoading: @Composable () -> Unit,
        onSuccess: @Composable (T) -> Unit,
        onError: @Composable (String) -> Unit
    ) {
        // Keyed on the whole state, so Success with new data counts as a change; Idle draws
        // nothing.
        AnimatedContent(
            targetState = this,
            transitionSpec = { contentTransform() },
            label = "Content Animation"
        ) { state ->
            when(state) {
                is Loading    -> onLoading()
                is Success    -> onSuccess(state.successData)
                is Error      -> onError(state.errorMessage)
                is Idle   -> {}
            }
        }
    }

    /**
     * Loading to Loading or Success to Success swaps instantly; any other change, such as Loading
     * to Success, fades and scales in from 94% over 280 ms while the old content fades out over
     * 220 ms.
     */
    private fun AnimatedContentTransitionScope<RequestState<@UnsafeVariance T>>.contentTransform(): ContentTransform = when {
        targetState is Loading && initialState is Loading ->
            EnterTransition.None togetherWith ExitTransition.None
        targetState is Success && initialState is Success ->
            EnterTransition.None togetherWith ExitTransition.None
        else ->
            (fadeIn(tween(280)) +
                    scaleIn(tween(280), initialScale = 0.94f)
                    ) togetherWith fadeOut(tween(220))
    }

    @Immutable
    data object Idle : RequestState<Nothing>()
    @Immutable
    data object Loading  : RequestState<Nothing>()
    @Immutable
    data class  Success<T>(val data: T) : RequestState<T>()
    @Immutable
    data class Error(val message: String) : RequestState<Nothing>()
}
