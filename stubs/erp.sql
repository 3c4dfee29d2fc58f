-- Schema and sample rows for the ERP server stand-in (stubs/erp/ErpServer.java): every table and
-- column that the app's SQL (moaSocket) reads. Money is in whole numbers.
create table gere (code integer primary key, gcode text, name text, tel text, htel text, fax text,
  zip text, juso text, bname text, bsaup text, bdepo text, but text, buj text, bjuso text,
  bvx text, sg text, bigo text);
create table sang (scode integer primary key, sname text, kug text, unit text, tg integer,
  jeg integer, bar text, bo text, bigo text);
create table main (no1 integer primary key, name text, c1 text);
create table tel (cday text, ctime text, tel text, no1 integer);
create table ser (code integer, no1 integer, mday text, jek text, dam text, gcode text, gu text,
  txt text, a_tm text);
create table mtig (mkey integer primary key, mgu integer, mday text, no1 integer, code integer,
  gs integer, vx integer, vat integer, tgs integer, dcg integer, ig integer, igub text,
  hms integer, bigo text);
create table tsan (mkey integer, mgu integer, mday text, no1 integer, no2 integer, scode integer,
  sname text, kug text, unit text, su integer, ig integer, igem integer, tg integer,
  tgem integer, bg text);
create table kenf (kcode integer primary key, kday text, gubu text, code integer, gs integer,
  vx integer, vat integer, bigo1 text, bigo2 text, bg1 text, bg2 text, bg3 text, bg4 text,
  bg5 text, bg text);
create table ksan (kcode integer, no1 integer, scode integer, sname text, kug text, unit text,
  su integer, ig integer, igem integer, tg integer, tgem integer, pbg text);
create table jumu (jcode integer primary key, jday text, uday text, gubu text, code integer,
  gs integer, vx integer, vat integer, bigo1 text, bigo2 text, bg1 text, bg2 text, bg3 text,
  bg4 text, bg5 text, bg text);
create table jsan (jcode integer, no1 integer, scode integer, sname text, kug text, unit text,
  su integer, ig integer, igem integer, tg integer, tgem integer, pbg text);
create table tvat (mgu integer, kno text, sno integer, mday text, no1 integer, code integer,
  gem integer, vat integer, bg text, gu text, pubcode text, issueid text, tbgu text, tbtxt text,
  mm1 text, dd1 text, sku1 text, su1 integer, dan1 integer, gem1 integer, vat1 integer);
create table tva (mgu integer, kno text, sno integer, mday text, no1 integer, code integer,
  gem integer, bg text, gu text, pubcode text, issueid text, tbgu text, tbtxt text, mm1 text,
  dd1 text, sku1 text, su1 integer, dan1 integer, gem1 integer);

-- 35 customers, so a search for all of them has a second page of 30
insert into gere (code, gcode, name, tel, htel, fax, zip, juso, bname, bsaup, bdepo, but, buj, bigo)
  with recursive n(i) as (select 1 union all select i + 1 from n where i < 35)
  select i, 'G' || i, '거래처' || printf('%02d', i), '02-555-' || printf('%04d', i),
    '010-1234-' || printf('%04d', i), '02-556-' || printf('%04d', i), '06234',
    '서울시 강남구 ' || i || '번지', '대표' || i, '123-45-' || printf('%05d', i), '국민은행',
    '도소매', '전자부품', '' from n;

insert into sang values (1, '저항', '1K 1/4W', 'EA', 50, 1000, '8801', 'A-1', '');
insert into sang values (2, '콘덴서', '10uF 50V', 'EA', 120, 500, '8802', 'A-2', '');
insert into sang values (3, '기판', '100x80', '장', 3000, 40, '8803', 'B-1', '');

insert into main values (1, '거래처01', '단골');
insert into main values (2, '거래처02', '');
insert into tel values ('2026-12-01', '09:10', '02-555-0001', 1);
insert into tel values ('2026-12-02', '14:30', '02-555-0002', 2);

insert into ser values (1, 1, '2026-12-03', '프린터 수리', '김기사', 'G1', 'AS', '토너 교체', '2026-12-03 10:00');
insert into ser values (2, 2, '2026-12-04', '설치', '이기사', 'G2', '방문', '랜 배선', '2026-12-04 15:00');

-- 매출 (mgu 21) and 매입 (mgu 11) with their line items in tsan
insert into mtig values (1, 21, '2026-12-01', 1, 1, 10000, 0, 1000, 11000, 0, 11000, '현금', 0, '첫 매출');
insert into mtig values (2, 21, '2026-12-02', 1, 2, 20000, 0, 2000, 22000, 0, 0, '', 0, '둘째 매출');
insert into mtig values (3, 11, '2026-12-02', 2, 3, 5000, 0, 500, 5500, 0, 5500, '이체', 0, '부품 매입');
insert into tsan values (1, 21, '2026-12-01', 1, 1, 1, '저항', '1K 1/4W', 'EA', 100, 50, 5000, 50, 5000, '');
insert into tsan values (1, 21, '2026-12-01', 1, 2, 2, '', '', '', 50, 100, 5000, 100, 5000, '');
insert into tsan values (2, 21, '2026-12-02', 1, 1, 3, '기판', '100x80', '장', 5, 4000, 20000, 4000, 20000, '');
insert into tsan values (3, 11, '2026-12-02', 2, 1, 2, '콘덴서', '10uF 50V', 'EA', 50, 100, 5000, 100, 5000, '');

insert into kenf values (1, '2026-12-05', '견적', 4, 30000, 0, 3000, '납기 1주', '', '', '', '', '', '', '부품 견적');
insert into ksan values (1, 1, 3, '기판', '100x80', '장', 10, 3000, 30000, 3000, 30000, '');
insert into jumu values (1, '2026-12-06', '2026-12-10', '주문', 5, 1000, 0, 100, '택배', '', '', '', '', '', '', '저항 주문');
insert into jsan values (1, 1, 1, '저항', '1K 1/4W', 'EA', 20, 50, 1000, 50, 1000, '');

insert into tvat values (21, '1', 1, '2026-12-01', 1, 1, 10000, 1000, '매출 세금계산서', '청구', 'P1', 'I1', '', '', '12', '01', '저항', 100, 100, 10000, 1000);
insert into tvat values (11, '1', 2, '2026-12-02', 2, 3, 5000, 500, '매입 세금계산서', '영수', 'P2', 'I2', '', '', '12', '02', '콘덴서', 50, 100, 5000, 500);
insert into tva values (21, '1', 1, '2026-12-03', 1, 2, 7000, '매출 계산서', '청구', 'P3', 'I3', '', '', '12', '03', '용역', 1, 7000, 7000);
insert into tva values (11, '1', 2, '2026-12-04', 2, 4, 3000, '매입 계산서', '영수', 'P4', 'I4', '', '', '12', '04', '운임', 1, 3000, 3000);
