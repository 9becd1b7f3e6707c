package com.telpo.tps550.api.printer;

import com.telpo.tps550.api.TelpoException;

/**
 * Stand-in: the USB thermal printer is out of paper. It carries no message, so toString() is the
 * bare class name that the app matches.
 */
public class NoPaperException extends TelpoException {
}
