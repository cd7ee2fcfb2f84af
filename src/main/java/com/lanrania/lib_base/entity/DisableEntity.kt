package com.lanrania.lib_base.entity

/** Reply of vip_disable; no caller reads a field. */
class DisableEntity
