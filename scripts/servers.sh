#!/usr/bin/env bash
# Starts the servers that the service needs and this machine does not run by itself: Kafka 3.1.2 in KRaft
# mode (9092) and RocketMQ 4.9.7 (name server 9876, broker 10911), from their Maven Central jars. A server
# already listening is left alone. Fails if MariaDB, Redis, RabbitMQ or Mosquitto does not answer.
# Data and logs go to .servers/ (not in git).
set -euo pipefail
cd "$(dirname "$0")/.."
data=$PWD/.servers
mkdir -p "$data"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() {
  for _ in $(seq 180); do up "$2" && return 0; sleep 1; done
  echo "$1 does not answer on 127.0.0.1:$2, see $data/$1.log" >&2
  exit 1
}

# prints the class path of the given Maven artifacts (group:artifact:version) and their dependencies
classpath() {
  local dir=$data/$1 deps="" g a v
  shift
  for dep in "$@"; do
    IFS=: read -r g a v <<< "$dep"
    deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version></dependency>"
  done
  mkdir -p "$dir"
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>servers</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > "$dir/pom.xml"
  mvn -B -q -f "$dir/pom.xml" dependency:build-classpath -Dmdep.outputFile=cp.txt >&2
  cat "$dir/cp.txt"
}

for server in MariaDB:3306 Redis:6379 RabbitMQ:5672 Mosquitto:1883; do
  up "${server#*:}" || { echo "${server%:*} does not answer on 127.0.0.1:${server#*:}" >&2; exit 1; }
done

if ! up 9092; then
  cp=$(classpath kafka org.apache.kafka:kafka_2.13:3.1.2)
  cat > "$data/kafka/server.properties" <<EOF
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$data/kafka/logs
offsets.topic.replication.factor=1
offsets.topic.num.partitions=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
EOF
  if [ ! -f "$data/kafka/logs/meta.properties" ]; then
    java -cp "$cp" kafka.tools.StorageTool format -c "$data/kafka/server.properties" \
      -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" >&2
  fi
  nohup java -Xmx512m -cp "$cp" kafka.Kafka "$data/kafka/server.properties" > "$data/kafka.log" 2>&1 &
fi

if ! up 9876 || ! up 10911; then
  cp=$(classpath rocketmq org.apache.rocketmq:rocketmq-namesrv:4.9.7 org.apache.rocketmq:rocketmq-broker:4.9.7)
  export ROCKETMQ_HOME=$data/rocketmq
  mkdir -p "$ROCKETMQ_HOME/conf"
  for part in namesrv broker; do
    echo '<configuration><appender name="out" class="ch.qos.logback.core.ConsoleAppender"><encoder><pattern>%d %-5level %logger - %msg%n</pattern></encoder></appender><root level="INFO"><appender-ref ref="out"/></root></configuration>' \
      > "$ROCKETMQ_HOME/conf/logback_$part.xml"
  done
  cat > "$ROCKETMQ_HOME/broker.conf" <<EOF
namesrvAddr=127.0.0.1:9876
brokerIP1=127.0.0.1
autoCreateTopicEnable=true
storePathRootDir=$ROCKETMQ_HOME/store
storePathCommitLog=$ROCKETMQ_HOME/store/commitlog
mappedFileSizeCommitLog=67108864
EOF
  if ! up 9876; then
    nohup java -Xmx256m -Duser.home="$ROCKETMQ_HOME" -cp "$cp" org.apache.rocketmq.namesrv.NamesrvStartup > "$data/namesrv.log" 2>&1 &
  fi
  wait_for namesrv 9876
  if ! up 10911; then
    nohup java -Xmx512m -Duser.home="$ROCKETMQ_HOME" -cp "$cp" org.apache.rocketmq.broker.BrokerStartup -c "$ROCKETMQ_HOME/broker.conf" > "$data/broker.log" 2>&1 &
  fi
fi

wait_for kafka 9092
wait_for broker 10911
echo "Kafka 127.0.0.1:9092, RocketMQ 127.0.0.1:9876 and 127.0.0.1:10911 are up"
