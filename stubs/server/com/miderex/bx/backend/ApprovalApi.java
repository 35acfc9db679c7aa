package com.miderex.bx.backend;

/** The backend stand-in's endpoints of one area (see Backend). */
class ApprovalApi {
    static void register(Backend b) {
    }
}
