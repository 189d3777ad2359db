package com.mibelor.uuid.bean

class UUIDBean(val uuid: String?)
