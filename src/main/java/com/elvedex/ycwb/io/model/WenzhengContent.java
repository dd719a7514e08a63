/*
 * Detail of one public question: the Question asked, the Answer with its handling and transfer
 * record, and the discussion block from NewsContent. Question and Answer each carry their own flag
 * and msg.
 */
package com.elvedex.ycwb.io.model;

import java.util.Arrays;

/**
 * 问政详细信息.
 *
 */
public class WenzhengContent {
    public Question question;
    public Answer answer;
    public NewsContent.Discuss discuss;

    @Override
    public String toString() {
        return "WenzhengContent [question=" + question + ", answer=" + answer + ", discuss=" + discuss + "]";
    }

    public class Question {
        public boolean flag;// 获取成功标志
        public String msg;
        public String title;// 请求标题
        public String user;// 请求用户
        public String time;// 请求时间
        public String content;// 请求内容

        @Override
        public String toString() {
            return "Question [flag=" + flag + ", msg=" + msg + ", title=" + title + ", user=" + user + ", time="
                    + time + ", content=" + content + "]";
        }
    }

    /**
     * Records whether the question was transferred and whether it was answered, each with its own
     * time and content.
     */
    public class Answer {
        public boolean flag;
        public String msg;
        public String moduleName;// 部门
        public int status;// 处理状态
        public boolean isTrans;// 是否转交
        public String transTime;// 转交时间
        public String transMudole;// 转交部门
        public String transContent;// 转交内容
        public boolean isAnswer;// 是否回复
        public String answerTime;// 回复时间
        public String content;// 回复内容
        public int[] satisfaction;// 满意度
        /**
         * Arrays.toString lists the satisfaction values, for example [1, 2], and gives null when
         * the array is null.
         */
        @Override
        public String toString() {
            return "Answer [flag=" + flag + ", msg=" + msg + ", moduleName=" + moduleName + ", status=" + status
                    + ", isTrans=" + isTrans + ", transTime=" + transTime + ", transMudole=" + transMudole
                    + ", transContent=" + transContent + ", isAnswer=" + isAnswer + ", answerTime=" + answerTime
                    + ", content=" + content + ", statisfaction=" + Arrays.toString(satisfaction) + "]";
        }
    }
}
