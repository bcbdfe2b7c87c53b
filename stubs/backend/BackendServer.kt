package com.aldevio.taobaoke.backend

// Stands in for the app's backend: the HTTP API that model/*Api.kt calls (UsualApi, IndexApi, JDApi, PddApi, VipApi,
// LifeApi, MineApi), the agreement pages that http/Constants names and the goods images. A small JDK HTTP server on
// 127.0.0.1 that answers {code, msg, data} (code 1 = success, 10001 = log in again) from BackendState; the routes are
// in IndexRoutes.kt, LifeRoutes.kt and MineRoutes.kt.

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

class Req(val params: Map<String, String>, val files: Map<String, ByteArray>, val token: String?, val user: User?) {
    operator fun get(key: String) = params[key] ?: ""
    fun int(key: String, default: Int) = params[key]?.toIntOrNull() ?: default
    fun flag(key: String) = params[key] == "true" || params[key] == "1"

    /** The signed-in user; routes registered with login = true only run when it is set. */
    val me: User get() = user!!
}

class Reply(val code: Int, val msg: String, val data: Any? = null)

fun get(path: String, login: Boolean = false, handler: (Req) -> Reply) = BackendServer.route("GET", path, login, handler)
fun post(path: String, login: Boolean = false, handler: (Req) -> Reply) = BackendServer.route("POST", path, login, handler)
fun delete(path: String, login: Boolean = false, handler: (Req) -> Reply) = BackendServer.route("DELETE", path, login, handler)

/** One page of the list, by the request's page and page_size (or limit). */
fun <T> Req.page(list: List<T>): List<T> {
    val size = int("page_size", int("limit", 10)).coerceAtLeast(1)
    return list.drop((int("page", 1).coerceAtLeast(1) - 1) * size).take(size)
}

/** One page of the list in a PageWrapperEntity. */
fun <T> Req.pageWrapper(list: List<T>, map: (T) -> Any): Map<String, Any> {
    val size = int("page_size", int("limit", 10)).coerceAtLeast(1)
    return mapOf("total" to list.size, "per_page" to size, "current_page" to int("page", 1),
        "last_page" to maxOf(1, (list.size + size - 1) / size), "data" to page(list).map(map))
}

fun ok(data: Any? = "", msg: String = "操作成功") = Reply(1, msg, data)
fun fail(msg: String, code: Int = 0) = Reply(code, msg)

object BackendServer {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = HashMap<String, Pair<Boolean, (Req) -> Reply>>()
    private var server: HttpServer? = null
    lateinit var state: BackendState
    var baseUrl = ""
        private set

    fun route(method: String, path: String, login: Boolean, handler: (Req) -> Reply) {
        routes["$method $path"] = login to handler
    }

    /**
     * Starts the server once on a free loopback port and returns its base URL, e.g. "http://127.0.0.1:40123/".
     */
    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        state = BackendState(baseUrl)
        IndexRoutes.register()
        LifeRoutes.register()
        MineRoutes.register()
        http.createContext("/") { exchange ->
            try { handle(exchange) } finally { exchange.close() }
        }
        http.start()
        server = http
        log("started at $baseUrl")
        return baseUrl
    }

    fun log(text: String) = println("[backend] $text")

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        when {
            path.startsWith("img/") -> return send(exchange, 200, "image/png", placeholderPng(path))
            path.startsWith("upload/") -> return state.uploads[path]?.let { send(exchange, 200, "image/jpeg", it) }
                ?: send(exchange, 404, "text/plain", "not found".toByteArray())
            path.startsWith("api/common/") || path.endsWith(".html") -> return page(exchange, path)
        }
        val params = LinkedHashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        val files = HashMap<String, ByteArray>()
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) parseMultipart(body, type.substringAfter("boundary="), params, files)
        else parseForm(String(body, Charsets.UTF_8), params)
        val method = exchange.requestMethod
        // goods/detail/{id}: the last segment of a path with no route of its own is passed as "id"
        val route = routes["$method $path"] ?: routes["$method ${path.substringBeforeLast('/')}/*"]?.also {
            params["id"] = path.substringAfterLast('/')
        }
        val token = exchange.requestHeaders.getFirst("XX-Token")
        val reply = synchronized(state) {
            val user = state.userByToken(token)
            when {
                route == null -> fail("接口不存在: $method /$path")
                route.first && user == null -> fail("请先登录", 10001)
                else -> try {
                    user?.let { state.settle(it) }
                    route.second(Req(params, files, token, user))
                } catch (e: RuntimeException) {
                    log("$method /$path failed: $e")
                    Reply(500, "服务器错误")
                }
            }
        }
        val json = gson.toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to reply.data))
        val status = when { route == null -> 404; reply.code == 500 -> 500; else -> 200 }
        send(exchange, status, "application/json; charset=utf-8", json.toByteArray())
    }

    private fun page(exchange: HttpExchange, path: String) {
        // api/common/tbAuth is the Taobao authorisation page: it binds a relation id and hands it to the app's
        // JS bridge (AlibcWebActivity "authReturn")
        val params = LinkedHashMap<String, String>().also { parseForm(exchange.requestURI.rawQuery, it) }
        val name = path.substringAfterLast('/').removeSuffix(".html")
        val html = when (name) {
            "tbAuth" -> synchronized(state) { state.taobaoAuthPage(params["token"]) }
            "goods" -> state.findGoods(params["id"] ?: "")?.let {
                "<h3>${it.str("title")}</h3><p>${it.str("shop_title")}</p><p>券后价 ¥${it.str("quanhou_price")}</p>"
            }
            else -> state.pages[name] ?: state.pages["privacy"].takeIf { path.endsWith(".html") }
        }
        if (html == null) return send(exchange, 404, "text/plain", "not found".toByteArray())
        send(exchange, 200, "text/html; charset=utf-8",
            "<html><head><meta charset=\"utf-8\"></head><body>$html</body></html>".toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").drop(1).filter { it.contains("\r\n\r\n") }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (head.contains("filename=")) files[name] = content else params[name] = String(content, Charsets.UTF_8)
        }
    }

    /** A small one-colour PNG per path, so every goods, banner and icon has an image of its own. */
    private fun placeholderPng(path: String): ByteArray {
        val image = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(path.hashCode() or 0x404040)
            fillRect(0, 0, 120, 120)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
