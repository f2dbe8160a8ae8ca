/*
 * A ServiceListener subtype that adds no methods and serves as the factory's return type.
 */
package com.lordavex.concentrato.ui;

import com.lordavex.concentrato.service.ServiceListener;

public interface NotificationHandler extends ServiceListener {
}
