package com.melvovio.app.listeners;

/** A check-in count listener, under the name the check-in detail screen holds it by. */
public interface ICheckinListener extends CheckinCountListener {
}
