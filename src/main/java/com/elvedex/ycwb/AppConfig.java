package com.elvedex.ycwb;

/**
 * 本程序的配置,即框架的 com.renbevia.app.AppConfig(elvedex 的文件用这个名字)
 */
public class AppConfig extends com.renbevia.app.AppConfig {
}
