package com.zennora.reader.data;

public class AuthBlockChecker extends com.zennora.reader.checker.AuthBlockChecker {
}
