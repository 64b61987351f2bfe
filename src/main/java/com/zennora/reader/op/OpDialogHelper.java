package com.zennora.reader.op;

public class OpDialogHelper {
}
