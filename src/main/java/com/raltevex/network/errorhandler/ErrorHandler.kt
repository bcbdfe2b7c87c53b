package com.raltevex.network.errorhandler

/**
 * 错误处理的作用域：映射器在 ErrorHandler.run {} 里把异常转换为 BaseResult
 */
object ErrorHandler
