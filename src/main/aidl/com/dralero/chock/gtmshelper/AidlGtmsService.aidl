package com.dralero.chock.gtmshelper;

/** The GTMS helper app's service, as this library binds to it. */
interface AidlGtmsService {
}
