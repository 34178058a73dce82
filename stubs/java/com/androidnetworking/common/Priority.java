// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking).
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
