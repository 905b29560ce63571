/*
 * Connects LangChain4j streaming callbacks to a suspended coroutine: each partial token is printed
 * to stdout as it arrives, the final response resumes the caller, and an error cancels it.
 */
package com.welvelio.slider.ai

import dev.langchain4j.model.chat.response.ChatResponse
import dev.langchain4j.model.chat.response.StreamingChatResponseHandler
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class StreamingResponseHandler(
    private val continuation: CancellableContinuation<in ChatResponse>
) : StreamingChatResponseHandler {
    override fun onPartialResponse(partialResponse: String) {
        print(partialResponse)
    }

    override fun onCompleteResponse(response: ChatResponse) {
        continuation.resume(response)
    }

    override fun onError(error: Throwable) {
        continuation.cancel(error)
    }
}
