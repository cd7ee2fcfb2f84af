package com.lanrania.lib_base_ad

/**
 * 激励模式
 */
class IncentiveMode
