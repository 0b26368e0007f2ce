-- 生产入库单及其子单据体（来源类型升级读写）
create table if not exists t_pom_manustockentry (fdetailid bigint primary key, fsourcetype varchar(10));
create table if not exists t_pom_manustockentry_A (fdetailid bigint primary key, fisbomextend varchar(1));
create table if not exists t_pom_xmanustockentry_A (fdetailid bigint primary key, fentrychangetype varchar(1));
create table if not exists t_pom_xmanustockentry_B (fdetailid bigint primary key, fstockentryid varchar(20));
-- 迁移的目标表，主键为拆分列
create table if not exists t_pom_xmftorderentry_s_tc (fid bigint primary key, ftbillid bigint, fttableid bigint, ftid bigint, fsbillid bigint, fstableid bigint, fsid bigint);
create table if not exists t_pom_xmftorderentry_s_wb (fid bigint, fentryid bigint primary key, fseq int, fruleverid bigint, fruleitemid bigint, foperate varchar(50), fstableid bigint, fsid bigint, fsbillid bigint, fwritevalue decimal(23, 10));
create table if not exists t_pom_xmftorderentry_s_lk (fentryid bigint, fpkid bigint primary key, fseq int, fstableid bigint, fsbillid bigint, fsid bigint);
create table if not exists t_pom_xmanustockentry_lk (fdetailid bigint, fpkid bigint primary key, fseq int, fstableid bigint, fsbillid bigint, fsid bigint);
-- 检修工单
create table if not exists t_pom_mroorder (fid bigint primary key, fbillno varchar(100));
