/*
 * Models one group of tasks read from JSON: a task type, a sort value and a list of TaskItem
 * entries. Each TaskItem carries its id, sort, remaining exchange count, a mutexId string, a cash
 * reward, a reviewing flag, and three lists of key/value/sort entries for rewards, consumes and
 * conditions. The getters hand back the stored objects and lists themselves, and the setters keep
 * the given references. A caller that edits a returned list therefore changes this group.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

import java.util.List;

public class TaskGroup {

    @SerializedName("taskType")
    private String taskType;

    /**
     * With no initializer, sort stays 0 until deserialization or setSort assigns it; nothing in
     * this class orders groups or items by it.
     */
    @SerializedName("sort")
    private int sort;

    /**
     * Stays null until assigned, so callers iterating getTaskList() must handle null.
     */
    @SerializedName("taskList")
    private List<TaskItem> taskList;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public List<TaskItem> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskItem> taskList) {
        this.taskList = taskList;
    }

    /**
     * Because TaskItem is static, it can be built and deserialized without an enclosing TaskGroup
     * instance.
     */
    public static class TaskItem {

        @SerializedName("taskId")
        private String taskId;

        @SerializedName("sort")
        private int sort;

        /**
         * A plain int defaulting to 0; this class neither decrements nor checks it.
         */
        @SerializedName("restExchangeTimes")
        private int restExchangeTimes;

        @SerializedName("mutexId")
        private String mutexId;

        /**
         * Null until assigned, so getCashReward() returns null for an item whose JSON lacks
         * cashReward.
         */
        @SerializedName("cashReward")
        private CashReward cashReward;

        @SerializedName("reviewing")
        private boolean reviewing;

        @SerializedName("rewards")
        private List<RewardEntry> rewards;

        @SerializedName("consumes")
        private List<ConsumeEntry> consumes;

        @SerializedName("conditions")
        private List<ConditionEntry> conditions;

        /**
         * The cash amount is an int, so it holds only whole numbers within the int range.
         */
        public static class CashReward {
            @SerializedName("cashType")
            private String cashType;

            @SerializedName("cashAmount")
            private int cashAmount;

            public int getCashAmount() {
                return cashAmount;
            }

            public void setCashAmount(int cashAmount) {
                this.cashAmount = cashAmount;
            }

            public String getCashType() {
                return cashType;
            }

            public void setCashType(String cashType) {
                this.cashType = cashType;
            }
        }

        /**
         * RewardEntry, ConsumeEntry and ConditionEntry share the same key, int value and sort
         * layout but are separate types, so one cannot be passed where another is expected.
         */
        public static class RewardEntry {

            @SerializedName("key")
            private String key;

            /**
             * An int field, so only whole numbers within the int range fit here.
             */
            @SerializedName("value")
            private int value;

            @SerializedName("sort")
            private int sort;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }
        }

        public static class ConsumeEntry {
            @SerializedName("key")
            private String key;

            @SerializedName("value")
            private int value;

            @SerializedName("sort")
            private int sort;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }
        }

        public static class ConditionEntry {

            @SerializedName("key")
            private String key;

            @SerializedName("value")
            private int value;

            @SerializedName("sort")
            private int sort;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getRestExchangeTimes() {
            return restExchangeTimes;
        }

        public void setRestExchangeTimes(int restExchangeTimes) {
            this.restExchangeTimes = restExchangeTimes;
        }

        /**
         * Returns the stored list itself, not a copy; edits made through it change this item.
         */
        public List<RewardEntry> getRewards() {
            return rewards;
        }

        /**
         * Stores the given reference without copying, so later edits to the caller's list show up
         * here.
         */
        public void setRewards(List<RewardEntry> rewards) {
            this.rewards = rewards;
        }

        public List<ConsumeEntry> getConsumes() {
            return consumes;
        }

        public void setConsumes(List<ConsumeEntry> consumes) {
            this.consumes = consumes;
        }

        public List<ConditionEntry> getConditions() {
            return conditions;
        }

        public void setConditions(List<ConditionEntry> conditions) {
            this.conditions = conditions;
        }

        public boolean isReviewing() {
            return reviewing;
        }

        public void setReviewing(boolean reviewing) {
            this.reviewing = reviewing;
        }

        public CashReward getCashReward() {
            return cashReward;
        }

        public void setCashReward(CashReward cashReward) {
            this.cashReward = cashReward;
        }

        /**
         * mutexId is kept as plain text; nothing in this class compares items by it.
         */
        public String getMutexId() {
            return mutexId;
        }

        public void setMutexId(String mutexId) {
            this.mutexId = mutexId;
        }
    }
}
