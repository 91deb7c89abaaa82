/*
 * Contract for a yes-or-no authentication check given a user id and an open id.
 */
package com.telnomex.phone.common.web;

public interface AuthService {

    boolean auth(Long userId, String openId);
}
