package xyz.alvomex.wuster.event;

//http取消事件
public class HttpCancel {
}
