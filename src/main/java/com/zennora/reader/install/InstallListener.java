package com.zennora.reader.install;

public interface InstallListener {
}
