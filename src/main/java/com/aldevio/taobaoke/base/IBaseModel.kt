package com.aldevio.taobaoke.base

/**
 * Model 层的借口
 */
interface IBaseModel
