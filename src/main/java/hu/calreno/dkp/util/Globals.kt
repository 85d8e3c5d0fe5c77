package hu.calreno.dkp.util

import android.content.Context

/**
 * Addresses of the image host and the quick-help chat bot.
 */
object Globals {
    const val IMAGE_BASE_URL = "https://api.example/mobile/images/"
    const val CHAT_BOT_URL = "https://api.example/chatbot/"
    const val CHAT_BOT_API_KEY = "YOUR_CHAT_BOT_API_KEY"

    /**
     * The image under resName (a name on the image host or a full URL), asked for in the given
     * fraction of the screen width, in pixels.
     */
    fun createImageUrlWithWidth(context: Context, resName: String?, widthPercentage: Double): String {
        val width = (context.resources.displayMetrics.widthPixels * widthPercentage).toInt()
        val url = if (resName?.startsWith("http") == true) resName else IMAGE_BASE_URL + (resName ?: "")
        return url + (if (url.contains("?")) "&" else "?") + "width=" + width
    }
}
